/*
 * The two outcomes a call can report, tested by BaseResult.callSuccessful.
 */
package dotslash.unified_demographics.results;

public enum CallState {
	Success,
	Failure;
}
