package com.beltavex.kidmode.model.content;

import java.util.Date;

/**
 * When a table's content was last downloaded, for all kids (null kid id) or for one kid.
 */
public class Download
{
    protected String mTableName;
    /**
     * An Integer, not an int, so that null can stand for all kids.
     */
    protected Integer mKidId;
    protected Date mCreatedAt;

    public Download(String tableName, Integer kidId, Date createdAt)
    {
        mTableName = tableName;
        mKidId = kidId;
        mCreatedAt = createdAt;
    }

    public String getTableName()
    {
        return mTableName;
    }

    public Integer getKidId()
    {
        return mKidId;
    }

    public Date getCreatedAt()
    {
        // The Date is returned as stored, so changing it changes this download.
        return mCreatedAt;
    }
}
