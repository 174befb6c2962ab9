// Stand-in for com.iab.omid.library.headspire.adsession.VerificationScriptResource: a verification vendor's script
// (none is ever loaded here).
package com.iab.omid.library.headspire.adsession;

public final class VerificationScriptResource {
    private VerificationScriptResource() {
    }
}
