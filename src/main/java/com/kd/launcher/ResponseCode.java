package com.kd.launcher;

/**
 * Response codes of a billing request.
 */
enum ResponseCode {
    /**
     * Declaration order is the decoding table: ordinal 0 is RESULT_OK and ordinal 6 is
     * RESULT_ERROR. Reordering or inserting constants changes what each code means.
     */
    RESULT_OK,
    
    RESULT_USER_CANCELED,
    
    RESULT_SERVICE_UNAVAILABLE,
    
    RESULT_BILLING_UNAVAILABLE,

    RESULT_ITEM_UNAVAILABLE,

    RESULT_DEVELOPER_ERROR,

    RESULT_ERROR;
    
    // Converts from an ordinal value to the ResponseCode
    public static ResponseCode fromCode(int i) {
        ResponseCode[] responseCodes = ResponseCode.values();
        // Negative or unknown codes map to RESULT_ERROR instead of throwing.
        if (i < 0 || i >= responseCodes.length) {
            return RESULT_ERROR;
        }
        return responseCodes[i];
    }
}
