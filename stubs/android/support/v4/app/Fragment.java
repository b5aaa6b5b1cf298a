/*
 * Stand-in for the Android support library (com.android.support:support-v4, not a dependency here): the
 * two types that Glide 3.7.0's Glide.with overloads name, so that calls to Glide.with compile. Glide only
 * reaches them at run time when it is handed one of them.
 */
package android.support.v4.app;

/**
 * Empty, unlike the support library's Fragment, which has a lifecycle.
 */
public class Fragment {
}
