package com.obnomex.p4p.tmgs;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/** Which publication groups a search covers. */
public class TMGSFilter {
    private final Set<Integer> pdfGroups;

    private TMGSFilter(Set<Integer> pdfGroups) {
        this.pdfGroups = Collections.unmodifiableSet(pdfGroups);
    }

    /** The ids of the groups searched. */
    public Set<Integer> getPdfGroups() {
        return pdfGroups;
    }

    public static class TMGSFilterBuilder {
        private final Set<Integer> pdfGroups = new LinkedHashSet<>();

        /** Adds ([on]) or removes the group [groupId]. */
        public TMGSFilterBuilder setPdfGroup(int groupId, boolean on) {
            if (on) pdfGroups.add(groupId);
            else pdfGroups.remove(groupId);
            return this;
        }

        public TMGSFilter build() {
            return new TMGSFilter(new LinkedHashSet<>(pdfGroups));
        }
    }
}
