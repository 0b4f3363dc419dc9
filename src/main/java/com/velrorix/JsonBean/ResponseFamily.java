/*
 * Pairs the result code with the family list; the list holds the database entity FamilyInfoEntity
 * itself rather than a separate reply type.
 */
package com.velrorix.JsonBean;

import com.velrorix.DB.entity.FamilyInfoEntity;

import java.util.List;

/**
 * Reply of /GetMyFamilyList: result "1" on success and the user's families.
 */
public class ResponseFamily {
    private String result;
    private List<FamilyInfoEntity> familylist;

    public String getResult() {
        return result;
    }

    public List<FamilyInfoEntity> getFamilylist() {
        return familylist;
    }
}
