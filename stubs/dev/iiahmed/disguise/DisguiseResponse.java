// Stand-in for the disguise library: the outcome of a disguise request.
package dev.iiahmed.disguise;

public enum DisguiseResponse {
    SUCCESS, FAIL_NAME_INVALID, FAIL_NAME_ALREADY_ONLINE, FAIL_NOT_DISGUISED
}
