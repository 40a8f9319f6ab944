/*
 * Adds nothing to the common code and message answer.
 */
package com.work.api.open.model;

public class UpdateRegularInfoStatusByMachineResp extends BaseResp {
}
