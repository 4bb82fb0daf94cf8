package dotslash.unified_demographics.models;

/**
 * A device registered for push notifications: its OneSignal player id and the user.
 */
public class SubscriberDevice {
    private String playerId;
    private Long userId;

    public SubscriberDevice() {
    }

    public SubscriberDevice(String playerId, Long userId) {
        this.playerId = playerId;
        this.userId = userId;
    }

    public String getPlayerId() { return playerId; }
    public void setPlayerId(String playerId) { this.playerId = playerId; }

    public Long getUserId() { return userId; }
    public void setUserId(Long userId) { this.userId = userId; }
}
