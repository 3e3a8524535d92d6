// Stand-in for the MD5 cache file name generator (short name com.d.a.a.a.b.c): universal-image-loader's Md5FileNameGenerator.
package com.d.a.a.a.b;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;

public class c extends Md5FileNameGenerator {
}
