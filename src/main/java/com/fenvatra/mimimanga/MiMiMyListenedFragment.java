/*
 * An empty fragment with no views or behaviour of its own.
 */
package com.fenvatra.mimimanga;

import android.support.v4.app.Fragment;

public class MiMiMyListenedFragment extends Fragment{

}
