/*
 * Declares an empty support-library fragment with no layout or behaviour.
 */
package net.kk.yalta.fragment;

import android.support.v4.app.Fragment;

public class ChronicDiseaseCaseFragment extends Fragment {

}
