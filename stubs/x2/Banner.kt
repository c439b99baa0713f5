// Stand-in for the banner ad SDK's listener, request and error types: it serves no ads.
package x2

/** The banner's listener; the stand-in banner only ever calls o, its load failure. */
abstract class b_2 {
    abstract fun J()
    abstract fun j()
    abstract fun o(adError: j_2)
    abstract fun q()
    abstract fun t()
}

/** An ad request, built by e_2.a_2().c(). */
class e_2 {
    class a_2 {
        fun c(): e_2 = e_2()
    }
}

/** A load error. */
class j_2
