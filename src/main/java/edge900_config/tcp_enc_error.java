/*
 * Turns a numeric error code from a packet header into a readable name. The constants are the
 * names, and the private array fixes which code each name stands for. get_error indexes that array
 * directly, so the position of each name in the array is its code and the order of the constant
 * declarations plays no part.
 */
package edge900_config;

public class tcp_enc_error {
    /**
     * Each constant is the exact text that get_error returns and that callers insert into status
     * messages. Changing a string changes what users see for that code.
     */
    public static final String TCP_ERR_SUCCESS                             = "ERR_SUCCESS";
    public static final String TCP_ERR_CHUNK_NOT_READ_FROM_FILE            = "ERR_CHUNK_NOT_READ_FROM_FILE";
    public static final String TCP_ERR_INVALID_BURST_SEND_VERSION          = "ERR_INVALID_BURST_SEND_VERSION";
    public static final String TCP_ERR_INVALID_BURST_ACK_VERSION           = "ERR_INVALID_BURST_ACK_VERSION";
    public static final String TCP_ERR_FAILED_TO_ALLOC_BURST_BUFFER        = "ERR_FAILED_TO_ALLOC_BURST_BUFFER";
    public static final String TCP_ERR_FAILED_TO_ALLOC_BURST_FLAGS         = "ERR_FAILED_TO_ALLOC_BURST_FLAGS";
    public static final String TCP_ERR_FILE_NOT_OPENED_FOR_WRITING         = "ERR_FILE_NOT_OPENED_FOR_WRITING";
    public static final String TCP_ERR_INVALID_PUT_INIT_VERSION            = "ERR_INVALID_PUT_INIT_VERSION";
    public static final String TCP_ERR_FILE_TOO_LARGE                      = "ERR_FILE_TOO_LARGE";
    public static final String TCP_ERR_INVALID_BURST_DONE_VERSION          = "ERR_INVALID_BURST_DONE_VERSION";
    public static final String TCP_ERR_NOT_RECEIVING                       = "ERR_NOT_RECEIVING";
    public static final String TCP_ERR_INVALID_SWUPDATE_INIT_VERSION       = "ERR_INVALID_SWUPDATE_INIT_VERSION";
    public static final String TCP_ERR_SWUPDATE_TOO_BIG                    = "ERR_SWUPDATE_TOO_BIG";
    public static final String TCP_ERR_INVALID_SWUPDATE_BURST_DONE_VERSION = "ERR_INVALID_SWUPDATE_BURST_DONE_VERSION";
    public static final String TCP_ERR_INVALID_SWUPDATE_TX_DONE_VERSION    = "ERR_INVALID_SWUPDATE_TX_DONE_VERSION";
    public static final String TCP_ERR_INVALID_SWUPDATE_BURST_INIT_VERSION = "ERR_INVALID_SWUPDATE_BURST_INIT_VERSION";
    public static final String TCP_ERR_ALREADY_ON_IT                       = "ERR_ALREADY_ON_IT";
    public static final String TCP_ERR_FAILED_TO_ALLOC_RCVD_BYTE_COUNT     = "ERR_FAILED_TO_ALLOC_RCVD_BYTE_COUNT";
    public static final String TCP_ERR_CORRUPT_FILE                        = "ERR_CORRUPT_FILE";
    public static final String TCP_ERR_INVALID_BURST_INIT_VERSION          = "ERR_INVALID_BURST_INIT_VERSION";
    public static final String TCP_ERR_INVALID_TX_DONE_VERSION             = "ERR_INVALID_TX_DONE_VERSION";
    public static final String TCP_ERR_ALREADY_CLEANED_UP                  = "ERR_ALREADY_CLEANED_UP";
    public static final String TCP_ERR_LOCKED_DOWN                         = "ERR_LOCKED_DOWN";
    public static final String TCP_ERR_DATA_ERROR                          = "ERR_DATA_ERROR";

    /**
     * Code n maps to element n, so 0 means success and 23 is the last known code. To add a code,
     * append it at the end. Inserting or reordering entries would shift the meaning of every code
     * that comes after.
     */
    private static final String[] TCP_ENC_ERROR = {
        TCP_ERR_SUCCESS,
        TCP_ERR_CHUNK_NOT_READ_FROM_FILE,
        TCP_ERR_INVALID_BURST_SEND_VERSION,
        TCP_ERR_INVALID_BURST_ACK_VERSION,
        TCP_ERR_FAILED_TO_ALLOC_BURST_BUFFER,
        TCP_ERR_FAILED_TO_ALLOC_BURST_FLAGS,
        TCP_ERR_FILE_NOT_OPENED_FOR_WRITING,
        TCP_ERR_INVALID_PUT_INIT_VERSION,
        TCP_ERR_FILE_TOO_LARGE,
        TCP_ERR_INVALID_BURST_DONE_VERSION,
        TCP_ERR_NOT_RECEIVING,
        TCP_ERR_INVALID_SWUPDATE_INIT_VERSION,
        TCP_ERR_SWUPDATE_TOO_BIG,
        TCP_ERR_INVALID_SWUPDATE_BURST_DONE_VERSION,
        TCP_ERR_INVALID_SWUPDATE_TX_DONE_VERSION,
        TCP_ERR_INVALID_SWUPDATE_BURST_INIT_VERSION,
        TCP_ERR_ALREADY_ON_IT,
        TCP_ERR_FAILED_TO_ALLOC_RCVD_BYTE_COUNT,
        TCP_ERR_CORRUPT_FILE,
        TCP_ERR_INVALID_BURST_INIT_VERSION,
        TCP_ERR_INVALID_TX_DONE_VERSION,
        TCP_ERR_ALREADY_CLEANED_UP,
        TCP_ERR_LOCKED_DOWN,
        TCP_ERR_DATA_ERROR
    };

    /**
     * For example, get_error(2) gives "ERR_INVALID_BURST_SEND_VERSION". get_error(24) and anything
     * higher give "UNKNOWN", because the table has 24 entries numbered 0 to 23.
     */
    public static String get_error(int errid) {
        // Only the upper bound is tested. A negative errid reaches the array access and throws
        // ArrayIndexOutOfBoundsException.
        if (errid >= TCP_ENC_ERROR.length) {
            return "UNKNOWN";
        }

        return TCP_ENC_ERROR[errid];
    }

}
