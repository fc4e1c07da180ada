// Stand-in for Play services' Query: the filter a Drive query applies.
package com.google.android.gms.drive.query;

public class Query {
    private final Filter filter;

    Query(Filter filter) {
        this.filter = filter;
    }

    public Filter getFilter() {
        return filter;
    }

    public static class Builder {
        private Filter filter;

        public Builder addFilter(Filter filter) {
            this.filter = this.filter == null ? filter : Filters.and(this.filter, filter);
            return this;
        }

        public Query build() {
            return new Query(filter);
        }
    }
}
