/*
 * Mutable call outcome whose public fields record the invoked method, state, status code and
 * payload; callSuccessful tests them together.
 */
package dotslash.unified_demographics.results;

import java.util.List;

public class BaseResult {

    public CallState state;

    public String invocationMethod;

    public int statusCode;

    public  Object data;

    public List<?> listData;

    public String errorMessage = "";

    public BaseResult() {

    }

    public Boolean callSuccessful(String compareMethod) {
        return callSuccessful(compareMethod, true);
    }

    /**
     * invocationMethod must be set. Example: state Success, successMessage false, data and
     * listData null gives false.
     */
    public Boolean callSuccessful(String compareMethod, Boolean successMessage) {
        if (invocationMethod.equalsIgnoreCase(compareMethod)) {
            if (state == CallState.Success) {
                if (successMessage)
                    return true;
                else if (listData != null || data != null)
                    return true;
            }
        }

        return false;
    }

}
