/*
 * Data class for a report. The no-argument constructor and setters serve Firestore's toObject. The
 * five-argument constructor records which content was reported, its type, the reason and the
 * reporter, and stamps the current time. There is no id field, so a loaded flag does not carry its
 * document id.
 */
package com.oblatix.odiatoodiadictionary.community.models;

import java.util.Date;

/**
 * One user's report of a post or comment, as stored in the flags collection.
 */
public class Flag {
    /**
     * Id of the reported item; contentType tells what kind of content that id refers to.
     */
    private String contentId;
    private String contentType;
    private String reason;
    private String reporterId;
    private String reporterName;
    private Date createdAt;

    public Flag() {
        // Needed by toObject
    }

    public Flag(String contentId, String contentType, String reason, String reporterId, String reporterName) {
        this.contentId = contentId;
        this.contentType = contentType;
        this.reason = reason;
        this.reporterId = reporterId;
        this.reporterName = reporterName;
        // Client clock time at construction, not a server timestamp.
        this.createdAt = new Date();
    }

    public String getContentId() {
        return contentId;
    }

    public void setContentId(String contentId) {
        this.contentId = contentId;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getReporterId() {
        return reporterId;
    }

    public void setReporterId(String reporterId) {
        this.reporterId = reporterId;
    }

    public String getReporterName() {
        return reporterName;
    }

    public void setReporterName(String reporterName) {
        this.reporterName = reporterName;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }
}
