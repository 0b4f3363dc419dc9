/*
 * Holds the category list; each entry is Parcelable so it can travel between screens in an Intent.
 */
package com.velrorix.JsonBean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * Reply of /GetStoryCategory: the story categories, each an id and a name.
 */
public class StoryClass {
    private List<ListEntity> list;

    public List<ListEntity> getList() {
        return list;
    }

    /**
     * Parcelable: WorldFragment hands the list to StoryCategoryActivity.
     */
    public static class ListEntity implements Parcelable {
        private String id;
        private String name;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        /**
         * Reads id then name, the same order writeToParcel writes them; changing one order without
         * the other swaps or corrupts the values.
         */
        public static final Creator<ListEntity> CREATOR = new Creator<ListEntity>() {
            @Override
            public ListEntity createFromParcel(Parcel in) {
                // Builds through the default constructor and sets the private fields directly,
                // which the creator can do because it is nested in ListEntity.
                ListEntity entity = new ListEntity();
                entity.id = in.readString();
                entity.name = in.readString();
                return entity;
            }

            @Override
            public ListEntity[] newArray(int size) {
                return new ListEntity[size];
            }
        };

        @Override
        public int describeContents() {
            // No file descriptors are written, so no special contents are reported.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(id);
            dest.writeString(name);
        }
    }
}
