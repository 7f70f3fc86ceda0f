/*
 * Firestore data class for a comment. The no-argument constructor and setters let toObject fill
 * it, while the five-argument constructor builds a new comment stamped with the current time. The
 * deleted flag is read and written under the stored field name isDeleted.
 */
package com.oblatix.odiatoodiadictionary.community.models;

import com.google.firebase.firestore.PropertyName;

import java.util.Date;

/**
 * A comment on a post, as stored in the comments collection.
 */
public class Comment {
    /**
     * Set by neither constructor; it arrives only through setId.
     */
    private String id;
    private String postId;
    private String content;
    private String authorId;
    private String authorName;
    private String authorPhotoUrl;
    /**
     * Set to now by the five-argument constructor; left null by the no-argument one until
     * Firestore fills it.
     */
    private Date createdAt;
    /**
     * False for a newly built comment.
     */
    private boolean deleted;
    /**
     * Starts at 0; this class only stores it.
     */
    private int flagCount;

    public Comment() {
        // Needed by toObject
    }

    public Comment(String postId, String content, String authorId, String authorName, String authorPhotoUrl) {
        this.postId = postId;
        this.content = content;
        this.authorId = authorId;
        this.authorName = authorName;
        this.authorPhotoUrl = authorPhotoUrl;
        this.createdAt = new Date();
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPostId() {
        return postId;
    }

    public void setPostId(String postId) {
        this.postId = postId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getAuthorId() {
        return authorId;
    }

    public void setAuthorId(String authorId) {
        this.authorId = authorId;
    }

    public String getAuthorName() {
        return authorName;
    }

    public void setAuthorName(String authorName) {
        this.authorName = authorName;
    }

    public String getAuthorPhotoUrl() {
        return authorPhotoUrl;
    }

    public void setAuthorPhotoUrl(String authorPhotoUrl) {
        this.authorPhotoUrl = authorPhotoUrl;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    /**
     * The annotation on both the getter and the setter makes Firestore use "isDeleted". Without
     * it, bean naming would map the property as "deleted", and stored isDeleted values would not
     * be read back.
     */
    @PropertyName("isDeleted")
    public boolean isDeleted() {
        return deleted;
    }

    @PropertyName("isDeleted")
    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public int getFlagCount() {
        return flagCount;
    }

    public void setFlagCount(int flagCount) {
        this.flagCount = flagCount;
    }
}
