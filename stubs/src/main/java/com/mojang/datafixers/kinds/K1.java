// Stand-in for DataFixerUpper's K1 (a type constructor marker), written for this project.
package com.mojang.datafixers.kinds;

public interface K1 {
}
