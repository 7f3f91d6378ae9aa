/*
 * Maps the PRODUCTION_MANUF_ORDER table as an auditable entity that holds only its key. The key is
 * exposed through the AuditableModel accessors it overrides.
 */
package com.drarotix.apps.production.db;

import com.drarotix.auth.db.AuditableModel;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

@Entity
@Table(name = "PRODUCTION_MANUF_ORDER")
public class ManufOrder extends AuditableModel {

  /**
   * allocationSize 1 takes exactly one sequence value per inserted order instead of reserving a
   * range.
   */
  @Id
  @GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "PRODUCTION_MANUF_ORDER_SEQ")
  @SequenceGenerator(
      name = "PRODUCTION_MANUF_ORDER_SEQ",
      sequenceName = "PRODUCTION_MANUF_ORDER_SEQ",
      allocationSize = 1)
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
