/*
 * Maps the PRODUCTION_PROD_PRODUCT table as an auditable entity that carries only its key. getId
 * and setId satisfy the AuditableModel contract.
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
@Table(name = "PRODUCTION_PROD_PRODUCT")
public class ProdProduct extends AuditableModel {

  /**
   * With allocationSize 1, keys come from the sequence one insert at a time.
   */
  @Id
  @GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "PRODUCTION_PROD_PRODUCT_SEQ")
  @SequenceGenerator(
      name = "PRODUCTION_PROD_PRODUCT_SEQ",
      sequenceName = "PRODUCTION_PROD_PRODUCT_SEQ",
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
