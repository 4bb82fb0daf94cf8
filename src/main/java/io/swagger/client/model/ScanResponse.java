package io.swagger.client.model;

/**
 * Answer of PracticeApi.invitePatientViaScan: the invite made for the scanned practice code.
 */
public class ScanResponse {
    private Long inviteId;

    public Long getInviteId() { return inviteId; }
    public void setInviteId(Long inviteId) { this.inviteId = inviteId; }
}
