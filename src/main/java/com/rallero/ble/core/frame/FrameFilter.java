/*
 * Defines a predicate over frames with combinators. The and and or methods build composite filters
 * that keep an ordered list of sub-filters and check them left to right, stopping as soon as the
 * result is known. Calling and on an And filter, or or on an Or filter, appends to the existing
 * list instead of nesting another wrapper.
 */
package com.rallero.ble.core.frame;

import java.util.LinkedList;

@FunctionalInterface
public interface FrameFilter<T> {


    boolean accept(T t);


    default FrameFilter<T> and(FrameFilter<T> frameFilter) {

        // A null argument leaves the filter unchanged, so callers can pass an optional filter
        // without checking it first.
        if (frameFilter == null) {
            return this;
        }

        return new FrameFilter.FrameFilterAnd<>(this, frameFilter);
    }


    default FrameFilter<T> or(FrameFilter<T> frameFilter) {

        if (frameFilter == null) {
            return this;
        }

        return new FrameFilter.FrameFilterOr<>(this, frameFilter);
    }


    class FrameFilterAnd<T> implements FrameFilter<T> {

        private final LinkedList<FrameFilter<T>> mFilters = new LinkedList<>();

        FrameFilterAnd(FrameFilter<T> f1, FrameFilter<T> f2) {
            mFilters.add(f1);
            mFilters.add(f2);
        }

        @Override
        public boolean accept(T t) {
            // Returns at the first filter that rejects, so later filters are not called for that
            // frame.
            for (FrameFilter<T> filter : mFilters)
                if (!filter.accept(t)) return false;
            return true;
        }

        @Override
        public FrameFilter<T> and(FrameFilter<T> frameFilter) {
            // Mutates this instance and returns it, so every holder of this filter sees the added
            // condition.
            if (frameFilter != null) mFilters.add(frameFilter);
            return this;
        }
    }


    class FrameFilterOr<T> implements FrameFilter<T> {

        private final LinkedList<FrameFilter<T>> mFilters = new LinkedList<>();

        FrameFilterOr(FrameFilter<T> f1, FrameFilter<T> f2) {
            mFilters.add(f1);
            mFilters.add(f2);
        }

        @Override
        public boolean accept(T t) {
            for (FrameFilter<T> filter : mFilters)
                if (filter.accept(t)) return true;
            return false;
        }

        @Override
        public FrameFilter<T> or(FrameFilter<T> frameFilter) {
            if (frameFilter != null) mFilters.add(frameFilter);
            return this;
        }
    }
}
