/*
 * Holds metadata for one named stored value: its group, tag name, a type byte, how many seconds a
 * sample stays valid, and an optional description, all changeable through setters. Instances sort
 * case-insensitively by tag name and print as that name.
 */
package com.norsavia.common;

import java.io.Serializable;

// This class provides basic information about stored Values by name
public class TagInfo implements Serializable, Comparable<TagInfo>{
    
    /**
     * Fixed serialization id; changing it makes previously serialized instances fail to
     * deserialize.
     */
    private static final long serialVersionUID = 4868153821013113965L;

    protected String description;
    protected String tagName;

    public TagInfo(String group, String tag, byte type, int sampleValidPeriodInSecs) {
        this.group = group;
        this.tagName = tag;
        this.type = type;
        this.sampleValidPeriodInSeconds = sampleValidPeriodInSecs;
    }
    
    /**
     * Delegates to the four-argument constructor, then adds the description, which that
     * constructor leaves null.
     */
    public TagInfo(String group, String tag, byte type, int sampleValidPeriodInSecs, String description) {
        this(group, tag, type, sampleValidPeriodInSecs);
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    
    public String getTagName() {
        return tagName;
    }

    public void setTagName(String tagName) {
        this.tagName = tagName;
    }
    /**
     * The default of 0 is always overwritten, since both constructors assign the type.
     */
    private byte type = 0;

    public byte getType() {
        return type;
    }

    public void setType(byte type) {
        this.type = type;
    }
    protected int sampleValidPeriodInSeconds;
    public int getSampleValidPeriodInSeconds() {
        return sampleValidPeriodInSeconds;
    }

    public void setSampleValidPeriodInSeconds(int validPeriodSecs) {
        sampleValidPeriodInSeconds = validPeriodSecs;
    }
    protected String group;

    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }
    @Override
    public String toString() {
        return this.tagName;
    }

    /**
     * Lowercases both names first, so "Flow" and "flow" compare as 0; a null tagName on either
     * side throws NullPointerException.
     */
    @Override
    public int compareTo(TagInfo o) {
        // sort by Name
        return this.tagName.toLowerCase().compareTo(o.tagName.toLowerCase());
    }}
