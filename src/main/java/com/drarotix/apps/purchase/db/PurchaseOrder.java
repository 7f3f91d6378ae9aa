/*
 * Maps the PURCHASE_PURCHASE_ORDER table as an auditable entity that carries only its key. The key
 * is read and written through the overridden AuditableModel accessors.
 */
package com.drarotix.apps.purchase.db;

import com.drarotix.auth.db.AuditableModel;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

@Entity
@Table(name = "PURCHASE_PURCHASE_ORDER")
public class PurchaseOrder extends AuditableModel {

  /**
   * allocationSize 1 makes every insert draw a single value from the sequence.
   */
  @Id
  @GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "PURCHASE_PURCHASE_ORDER_SEQ")
  @SequenceGenerator(
      name = "PURCHASE_PURCHASE_ORDER_SEQ",
      sequenceName = "PURCHASE_PURCHASE_ORDER_SEQ",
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
