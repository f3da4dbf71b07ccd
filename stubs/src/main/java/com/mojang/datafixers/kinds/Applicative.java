// Stand-in for DataFixerUpper's Applicative, written for this project: it combines two or three values of F
// with a function, which is all that Products.P2/P3.apply need.
package com.mojang.datafixers.kinds;

import java.util.function.BiFunction;

import com.mojang.datafixers.util.Function3;

public interface Applicative<F extends K1, Mu extends Applicative.Mu> {
    interface Mu extends K1 {
    }

    <A, B, R> App<F, R> apply2(BiFunction<A, B, R> function, App<F, A> a, App<F, B> b);

    <A, B, C, R> App<F, R> apply3(Function3<A, B, C, R> function, App<F, A> a, App<F, B> b, App<F, C> c);
}
