/*
 * Firestore data class for one user's notification. The six-argument constructor records the
 * recipient, type, post, who triggered it and the message, stamps the current time and leaves read
 * false. addData puts extra string pairs into the data map. The id comes only through setId, and
 * the no-argument constructor plus setters let toObject fill the fields.
 */
package com.oblatix.odiatoodiadictionary.community.models;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * A notification for one user, as stored in the notifications collection. A new one is unread.
 */
public class Notification {
    private String id;
    /**
     * Recipient's user id; triggeredBy and triggeredByName describe the user whose action caused
     * the notification.
     */
    private String userId;
    private String type;
    private String postId;
    private String triggeredBy;
    private String triggeredByName;
    private String message;
    /**
     * False by default, so a newly built notification starts unread.
     */
    private boolean read;
    /**
     * NotificationAdapter shows an empty time when this is null.
     */
    private Date timestamp;
    /**
     * Starts as an empty HashMap, so addData works on a new object. setData can replace it, and
     * after setData(null), addData throws.
     */
    private Map<String, String> data = new HashMap<>();

    public Notification() {
        // Needed by toObject
    }

    public Notification(String userId, String type, String postId, String triggeredBy,
                        String triggeredByName, String message) {
        this.userId = userId;
        this.type = type;
        this.postId = postId;
        this.triggeredBy = triggeredBy;
        this.triggeredByName = triggeredByName;
        this.message = message;
        this.timestamp = new Date();
    }

    /**
     * A repeated key replaces the earlier value.
     */
    public void addData(String key, String value) {
        data.put(key, value);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getPostId() {
        return postId;
    }

    public void setPostId(String postId) {
        this.postId = postId;
    }

    public String getTriggeredBy() {
        return triggeredBy;
    }

    public void setTriggeredBy(String triggeredBy) {
        this.triggeredBy = triggeredBy;
    }

    public String getTriggeredByName() {
        return triggeredByName;
    }

    public void setTriggeredByName(String triggeredByName) {
        this.triggeredByName = triggeredByName;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public Date getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Date timestamp) {
        this.timestamp = timestamp;
    }

    public Map<String, String> getData() {
        return data;
    }

    /**
     * Replaces the map instance itself, so later addData calls write into the map passed here.
     */
    public void setData(Map<String, String> data) {
        this.data = data;
    }
}
