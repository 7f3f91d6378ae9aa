// Stand-in for the ERP platform that the modules run on: just what the entities use.
package com.drarotix.auth.db;

import javax.persistence.MappedSuperclass;

@MappedSuperclass
public abstract class AuditableModel {

  public abstract Long getId();

  public abstract void setId(Long id);
}
