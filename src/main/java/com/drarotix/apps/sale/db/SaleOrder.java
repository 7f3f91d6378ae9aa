/*
 * Maps the SALE_SALE_ORDER table as an auditable entity that holds only its key. The key is
 * exposed through the AuditableModel accessors it overrides.
 */
package com.drarotix.apps.sale.db;

import com.drarotix.auth.db.AuditableModel;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

@Entity
@Table(name = "SALE_SALE_ORDER")
public class SaleOrder extends AuditableModel {

  /**
   * allocationSize 1 takes a single sequence value for each inserted order.
   */
  @Id
  @GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "SALE_SALE_ORDER_SEQ")
  @SequenceGenerator(
      name = "SALE_SALE_ORDER_SEQ",
      sequenceName = "SALE_SALE_ORDER_SEQ",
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
