// Stand-in for the ERP platform that the modules run on: just what the entities use.
package com.drarotix.db.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface TrackField {

  String name();
}
