package UK.co.selvovia.flexinet.giop.serialize;

/**
 * CDRSerializeConstants provides the integer constants used in encoding and
 * decoding value types when written in GIOP.
 */

interface
    CDRSerializeConstants
{
    public static final int VALUE_NULL_TAG = 0x00000000;
    public static final int VALUE_VALUE_TAG = 0x00000001;
    public static final int VALUE_CODEBASE_TAG = 0x00000002;
    public static final int VALUE_INDIRECTION_TAG = 0xffffffff;
}
