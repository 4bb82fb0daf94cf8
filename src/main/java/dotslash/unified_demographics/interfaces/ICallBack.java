/*
 * Callback that receives a BaseResult; PatientQRDialogFragment implements it to react to finished
 * calls.
 */
package dotslash.unified_demographics.interfaces;

import dotslash.unified_demographics.results.BaseResult;

public interface ICallBack {
    void onResponse(BaseResult result);
}
