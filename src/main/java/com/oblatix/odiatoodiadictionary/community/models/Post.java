/*
 * Firestore data class for a feed post. The four-argument constructor builds a new post with
 * createdAt and updatedAt set to the same instant, an empty likedBy list, and zeroed counts and
 * flags. The no-argument constructor plus setters let toObject fill it from stored data. Likes are
 * held twice: as the uid list likedBy, which PostAdapter checks for the current user, and as
 * likeCount, which the row shows.
 */
package com.oblatix.odiatoodiadictionary.community.models;

import com.google.firebase.firestore.PropertyName;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A community post as stored in the posts collection. The flags keep their stored names
 * (isPinned, isDeleted, isFlagged), which the queries and updates use.
 */
public class Post {
    /**
     * Set by neither constructor. PostAdapter compares it with equals, so it has to be set before
     * the post is passed to refreshCommentsForPost.
     */
    private String id;
    private String content;
    private String authorId;
    private String authorName;
    private String authorPhotoUrl;
    private Date createdAt;
    private Date updatedAt;
    /**
     * Starts empty; if setLikedBy stores null, PostAdapter treats the post as liked by no one.
     */
    private List<String> likedBy = new ArrayList<>();
    /**
     * Held as a separate number; nothing in this class keeps it equal to the size of likedBy.
     */
    private int likeCount;
    private int commentCount;
    private boolean pinned;
    private boolean deleted;
    private boolean flagged;
    /**
     * Independent of flagged; nothing here derives one from the other.
     */
    private int flagCount;

    public Post() {
        // Needed by toObject
    }

    public Post(String content, String authorId, String authorName, String authorPhotoUrl) {
        this.content = content;
        this.authorId = authorId;
        this.authorName = authorName;
        this.authorPhotoUrl = authorPhotoUrl;
        this.createdAt = new Date();
        // Both fields refer to one Date object at creation, so they hold the same instant.
        this.updatedAt = createdAt;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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

    public Date getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(Date updatedAt) {
        this.updatedAt = updatedAt;
    }

    public List<String> getLikedBy() {
        return likedBy;
    }

    public void setLikedBy(List<String> likedBy) {
        this.likedBy = likedBy;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    /**
     * Annotated on both the getter and the setter so Firestore reads and writes "isPinned" rather
     * than the bean name "pinned". The same pattern covers isDeleted and isFlagged below.
     */
    @PropertyName("isPinned")
    public boolean isPinned() {
        return pinned;
    }

    @PropertyName("isPinned")
    public void setPinned(boolean pinned) {
        this.pinned = pinned;
    }

    @PropertyName("isDeleted")
    public boolean isDeleted() {
        return deleted;
    }

    @PropertyName("isDeleted")
    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    @PropertyName("isFlagged")
    public boolean isFlagged() {
        return flagged;
    }

    @PropertyName("isFlagged")
    public void setFlagged(boolean flagged) {
        this.flagged = flagged;
    }

    public int getFlagCount() {
        return flagCount;
    }

    public void setFlagCount(int flagCount) {
        this.flagCount = flagCount;
    }
}
