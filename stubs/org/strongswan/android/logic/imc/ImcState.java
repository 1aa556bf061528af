// Stand-in for the strongSwan front end's ImcState: the assessment outcome that MainActivity.reportError tests.
package org.strongswan.android.logic.imc;

public enum ImcState {
    BLOCK
}
