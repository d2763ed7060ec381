// Stand-in for the certificate-transparency library, which no registry serves here. No log list can be
// had on this machine, so the interceptor checks nothing and passes every request on.
package com.babylon.certificatetransparency

import okhttp3.Interceptor

class CertificateTransparencyInterceptorBuilder {
    /** A host (or *.domain) whose certificates the real library would check. */
    operator fun String.unaryPlus() {}

    /** A host that the real library would leave unchecked. */
    operator fun String.unaryMinus() {}
}

fun certificateTransparencyInterceptor(init: CertificateTransparencyInterceptorBuilder.() -> Unit = {}): Interceptor {
    CertificateTransparencyInterceptorBuilder().init()
    // Lets every request through unchecked, where the real interceptor verifies
    // certificate-transparency proofs for the included hosts.
    return Interceptor { chain -> chain.proceed(chain.request()) }
}
