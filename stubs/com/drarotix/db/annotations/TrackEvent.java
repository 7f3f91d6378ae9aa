// Stand-in for the ERP platform that the modules run on: just what the entities use.
package com.drarotix.db.annotations;

public enum TrackEvent {
  UPDATE
}
