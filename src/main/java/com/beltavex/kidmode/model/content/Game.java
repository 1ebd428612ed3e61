/*
 * Holds a game entry for one kid (its server id, name and YouTube id) and makes it Parcelable so
 * it can be put into Intents and Bundles. writeToParcel and createFromParcel handle the four
 * fields in the same order: two ints, then two strings.
 */
package com.beltavex.kidmode.model.content;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A game (a YouTube video link) the server offers to a kid.
 */
public class Game implements Parcelable
{
    protected int mServerId;
    protected int mKidId;
    protected String mName;
    /**
     * Only the video id is stored, not a full URL.
     */
    protected String mYouTubeId;

    public Game()
    {
    }

    public int getServerId()
    {
        return mServerId;
    }

    public void setServerId(int serverId)
    {
        mServerId = serverId;
    }

    public int getKidId()
    {
        return mKidId;
    }

    public void setKidId(int kidId)
    {
        mKidId = kidId;
    }

    public String getName()
    {
        return mName;
    }

    public void setName(String name)
    {
        mName = name;
    }

    public String getYouTubeId()
    {
        return mYouTubeId;
    }

    public void setYouTubeId(String youTubeId)
    {
        mYouTubeId = youTubeId;
    }

    public static final Creator<Game> CREATOR = new Creator<Game>()
    {
        public Game createFromParcel(Parcel in)
        {
            Game game = new Game();
            // Reads follow writeToParcel's order. Because both fields are ints, swapping these two
            // reads would silently exchange the server id and the kid id.
            game.mServerId = in.readInt();
            game.mKidId = in.readInt();
            game.mName = in.readString();
            game.mYouTubeId = in.readString();
            return game;
        }

        public Game[] newArray(int size)
        {
            return new Game[size];
        }
    };

    @Override
    public int describeContents()
    {
        // Zero declares that the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags)
    {
        out.writeInt(mServerId);
        out.writeInt(mKidId);
        out.writeString(mName);
        out.writeString(mYouTubeId);
    }
}
