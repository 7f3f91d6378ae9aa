// Stand-in for the ERP platform that the modules run on: just what the entities use.
package com.drarotix.meta.db;

import com.drarotix.auth.db.AuditableModel;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

@Entity
@Table(name = "META_FILE")
public class MetaFile extends AuditableModel {

  @Id
  @GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "META_FILE_SEQ")
  @SequenceGenerator(name = "META_FILE_SEQ", sequenceName = "META_FILE_SEQ", allocationSize = 1)
  private Long id;

  @Override
  public Long getId() {
    return id;
  }

  @Override
  public void setId(Long id) {
    this.id = id;
  }
}
