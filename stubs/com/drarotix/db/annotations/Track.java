// Stand-in for the ERP platform that the modules run on: just what the entities use.
// Change tracking is the platform's; the stand-in does not act on it.
package com.drarotix.db.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Track {

  TrackEvent on();

  TrackField[] fields();
}
