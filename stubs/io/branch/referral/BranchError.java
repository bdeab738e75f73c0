// Stand-in for the Branch deep-link SDK's io.branch.referral.BranchError.
package io.branch.referral;

public class BranchError {
    private final String message;
    private final int errorCode;

    public BranchError(String failMsg, int statusCode) {
        // Keeps failMsg unchanged, while the SDK appends a status description.
        this.message = failMsg;
        this.errorCode = statusCode;
    }

    public String getMessage() {
        return message;
    }

    public int getErrorCode() {
        return errorCode;
    }

    @Override
    public String toString() {
        return message;
    }
}
