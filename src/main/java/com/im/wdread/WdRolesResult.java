/*
 * Gives two views of the same list: getRoleMap for lookup by id and getRoleList for the ids in
 * order. Both build a new collection on every call.
 */
package com.im.wdread;

import com.im.entity.EnResultBase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Reply of /api/v3/udon/role/list: the roles of a novel.
 */
public class WdRolesResult extends EnResultBase {
    public List<Role> list;

    /**
     * Role id to role name.
     */
    public HashMap<String, String> getRoleMap() {
        HashMap<String, String> map = new HashMap<>();
        for (Role role : list) {
            // A repeated id keeps the last name here, while getRoleList keeps every occurrence.
            map.put(role.id, role.name);
        }
        return map;
    }

    /**
     * The role ids in list order.
     */
    public List<String> getRoleList() {
        List<String> ids = new ArrayList<>();
        for (Role role : list) {
            ids.add(role.id);
        }
        return ids;
    }

    public static class Role {
        String id;
        String name;
    }
}
