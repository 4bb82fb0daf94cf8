package io.swagger.client.model;

/**
 * State of an invite.
 */
public enum InviteStatusEnum {
    PENDING,
    ACCEPTED,
    REJECTED,
    EXPIRED
}
