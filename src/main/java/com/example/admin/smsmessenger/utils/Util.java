/*
 * Static helpers; the one method filters the contact list for the recipient search box by a
 * substring test.
 */
package com.example.admin.smsmessenger.utils;

import com.example.admin.smsmessenger.constants.Holder;

import java.util.ArrayList;
import java.util.List;

public class Util {

    /**
     * The holders whose lower-cased name or whose number contains the query; the caller passes
     * the query lower-cased.
     */
    public static ArrayList<Holder> searchHoldersFilter(List<Holder> holders, String query) {
        ArrayList<Holder> found = new ArrayList<>();
        for (Holder holder : holders) {
            // Only the name is lower-cased, so "0199" finds "555 0199" but "5550199" does not; an
            // empty query keeps every holder.
            if (holder.getName().toLowerCase().contains(query) || holder.getContact().contains(query)) {
                found.add(holder);
            }
        }
        return found;
    }
}
