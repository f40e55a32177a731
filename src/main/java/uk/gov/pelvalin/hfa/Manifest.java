package uk.gov.pelvalin.hfa;

/** Automatically generated file. DO NOT MODIFY */
public final class Manifest {
    public static final class permission {
        /**
         * Permission that limits delivery of GCM messages to this package.
         */
        public static final String C2D_MESSAGE="uk.gov.pelvalin.hfa.app381prod.permission.C2D_MESSAGE";
    }
}
