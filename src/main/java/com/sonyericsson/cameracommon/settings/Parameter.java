package com.sonyericsson.cameracommon.settings;

import android.graphics.PointF;

/**
 * Parameter class.
 * <p>Parameter is data class that has key and value.</p>
 * <p>Value can be set by {@link #Parameter(ParameterKey, String)},
 * {@link #Parameter(ParameterKey, float)},{@link #Parameter(ParameterKey, PointF)},
 * or {@link #Parameter(ParameterKey, boolean)}</p>
 */
public class Parameter implements SettingValue  {
    private static final int VALUETYPE_STRING = 0;
    private static final int VALUETYPE_FLOAT = 1;
    private static final int VALUETYPE_POINT = 2;
    private static final int VALUETYPE_BOOLEAN = 3;
    private final ParameterKey mKey;
    private final int mValueType;
    private String mStringValue;
    private float mFloatValue;
    private PointF mPointFValue;
    private boolean mBooleanValue;

    /**
     * Constructor.
     * @param key Camera parameter key.
     * @param value Parameter value.
     */
    public Parameter(ParameterKey key, String value) {
        mKey = key;
        mValueType = VALUETYPE_STRING;
        mStringValue = value;
    }

    /**
     * Constructor.
     * @param key Camera parameter key.
     * @param value Parameter value, from 0.0 to 1.0.
     * @throws IllegalArgumentException If value is out of range.
     */
    public Parameter(ParameterKey key, float value) {
        if (value < 0 || 1 < value) {
            throw new IllegalArgumentException();
        }
        mKey = key;
        mValueType = VALUETYPE_FLOAT;
        mFloatValue = value;
    }

    /**
     * Constructor.
     * @param key Camera parameter key.
     * @param value Parameter value.
     */
    public Parameter(ParameterKey key, PointF value) {
        mKey = key;
        mValueType = VALUETYPE_POINT;
        mPointFValue = value;
    }

    /**
     * Constructor.
     * @param key Camera parameter key.
     * @param value Parameter value.
     */
    public Parameter(ParameterKey key, boolean value) {
        mKey = key;
        mValueType = VALUETYPE_BOOLEAN;
        mBooleanValue = value;
    }

    /**
     * Copy constructor.
     * @param value Source parameter.
     */
    public Parameter(Parameter value) {
        mKey = value.mKey;
        mValueType = value.mValueType;
        mStringValue = value.mStringValue;
        mFloatValue = value.mFloatValue;
        mPointFValue = value.mPointFValue;
        mBooleanValue = value.mBooleanValue;
    }

    /**
     * Returns parameter key.
     * @return Parameter key of this parameter.
     */
    public ParameterKey getKey() {
        return mKey;
    }


    /**
     * Returns value as type String.
     * Caller must know what type is returned from {@link #getKey()}.
     * @return Returns value as type String. If this parameter is not String type, returns null.
     */
    public String getValueAsString() {
        return mStringValue;
    }

    /**
     * Returns value as type float.
     * Caller must know what type is returned from {@link #getKey()}.
     * @return Returns value as type float. If this parameter is not float type, returns 0.0.
     */
    public float getValueAsFloat() {
        return mFloatValue;
    }

    /**
     * Returns value as type PointF.
     * Caller must know what type is returned from {@link #getKey()}.
     * @return Returns value as type PointF. If this parameter is not PointF type, returns null.
     */
    public PointF getValueAsPointF() {
        return mPointFValue;
    }

    /**
     * Returns value as type boolean.
     * Caller must know what type is returned from {@link #getKey()}.
     * @return Returns value as type boolean. If this parameter is not boolean type, returns false.
     */
    public boolean getValueAsBoolean() {
        return mBooleanValue;
    }

    @Override
    public int getIconId() {
        return 0;
    }

    @Override
    public int getTextId() {
        return 0;
    }

    @Override
    public String toString() {
        String valueString;
        switch (mValueType) {
            case VALUETYPE_STRING:
                valueString = mStringValue;
                break;
            case VALUETYPE_FLOAT:
                valueString = mFloatValue + "";
                break;
            case VALUETYPE_POINT:
                valueString = "(" + mPointFValue.x + ", " + mPointFValue.y + ")";
                break;
            case VALUETYPE_BOOLEAN:
                valueString = mBooleanValue + "";
                break;
            default:
                valueString = "Unkown value type";
        }
        return "[Key = " + mKey.toString() + ", Value = " + valueString + "]";
    }
}
