/*
 * JPA entity stored in table QUALITY_QI_IDENTIFICATION that records where a quality improvement
 * issue was found. It does this by linking the issue to partners, sale and purchase orders and
 * their lines, stock moves, manufacturing records, a product with quantities, a quality control, a
 * project and an author. The link to QualityImprovement is one-to-one, and its foreign key lives
 * on the QualityImprovement side. For that reason setQi updates both ends of the link in one call.
 * Quantity getters never return null, equality is decided by database id, and the hash code is
 * constant, so instances behave consistently in hash-based collections before and after they are
 * saved.
 */
package com.drarotix.apps.quality.db;

import com.drarotix.apps.base.db.Partner;
import com.drarotix.apps.base.db.Product;
import com.drarotix.apps.production.db.ManufOrder;
import com.drarotix.apps.production.db.OperationOrder;
import com.drarotix.apps.production.db.ProdProduct;
import com.drarotix.apps.project.db.Project;
import com.drarotix.apps.purchase.db.PurchaseOrder;
import com.drarotix.apps.purchase.db.PurchaseOrderLine;
import com.drarotix.apps.sale.db.SaleOrder;
import com.drarotix.apps.sale.db.SaleOrderLine;
import com.drarotix.apps.stock.db.StockMove;
import com.drarotix.apps.stock.db.StockMoveLine;
import com.drarotix.auth.db.AuditableModel;
import com.drarotix.auth.db.User;
import com.drarotix.db.annotations.Widget;
import com.google.common.base.MoreObjects;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.persistence.Basic;
import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Index;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;
import javax.validation.constraints.NotNull;

import org.hibernate.annotations.Type;

/**
 * There is one index for each many-to-one join column, so queries that filter identifications by
 * any one linked record can use an index. No index is declared for qi because that relation has no
 * column in this table.
 */
@Entity
@Table(
    name = "QUALITY_QI_IDENTIFICATION",
    indexes = {
      @Index(columnList = "customer_partner"),
      @Index(columnList = "supplier_partner"),
      @Index(columnList = "detected_by_internal"),
      @Index(columnList = "contact"),
      @Index(columnList = "customer_sale_order"),
      @Index(columnList = "customer_sale_order_line"),
      @Index(columnList = "supplier_purchase_order"),
      @Index(columnList = "supplier_purchase_order_line"),
      @Index(columnList = "stock_move"),
      @Index(columnList = "stock_move_line"),
      @Index(columnList = "manuf_order"),
      @Index(columnList = "operation_order"),
      @Index(columnList = "to_consume_prod_product"),
      @Index(columnList = "consumed_prod_product"),
      @Index(columnList = "product"),
      @Index(columnList = "quality_control"),
      @Index(columnList = "project"),
      @Index(columnList = "written_by"),
      @Index(columnList = "control_entry")
    })
public class QIIdentification extends AuditableModel {

  // With allocationSize 1, each insert takes exactly the next value from the database sequence
  // instead of reserving a block of ids in memory.
  @Id
  @GeneratedValue(
      strategy = GenerationType.SEQUENCE,
      generator = "QUALITY_QI_IDENTIFICATION_SEQ")
  @SequenceGenerator(
      name = "QUALITY_QI_IDENTIFICATION_SEQ",
      sequenceName = "QUALITY_QI_IDENTIFICATION_SEQ",
      allocationSize = 1)
  private Long id;

  // This is the inverse side of the relation (mappedBy), so the join column is written from
  // QualityImprovement.qiIdentification, and that field must be set for the link to be stored.
  // Cascading PERSIST and MERGE means saving this entity also saves a new QualityImprovement, or
  // merges a detached one, reached through this field. @NotNull makes bean validation reject an
  // identification that has no QI.
  @Widget(title = "Quality Improvement", readonly = true)
  @NotNull
  @OneToOne(
      fetch = FetchType.LAZY,
      mappedBy = "qiIdentification",
      cascade = {CascadeType.PERSIST, CascadeType.MERGE})
  private QualityImprovement qi;

  // This and every many-to-one link below are loaded lazily and cascade only PERSIST and MERGE,
  // not REMOVE. Deleting an identification therefore leaves the linked partners, orders and other
  // records in place.
  @Widget(title = "Customer")
  @ManyToOne(
      fetch = FetchType.LAZY,
      cascade = {CascadeType.PERSIST, CascadeType.MERGE})
  private Partner customerPartner;

  @Widget(title = "Supplier")
  @ManyToOne(
      fetch = FetchType.LAZY,
      cascade = {CascadeType.PERSIST, CascadeType.MERGE})
  private Partner supplierPartner;

  @Widget(title = "Detected by (internal)")
  @ManyToOne(
      fetch = FetchType.LAZY,
      cascade = {CascadeType.PERSIST, CascadeType.MERGE})
  private Partner detectedByInternal;

  @Widget(title = "Contact")
  @ManyToOne(
      fetch = FetchType.LAZY,
      cascade = {CascadeType.PERSIST, CascadeType.MERGE})
  private Partner contact;

  @Widget(title = "Customer Order")
  @ManyToOne(
      fetch = FetchType.LAZY,
      cascade = {CascadeType.PERSIST, CascadeType.MERGE})
  private SaleOrder customerSaleOrder;

  @Widget(title = "Customer Order line")
  @ManyToOne(
      fetch = FetchType.LAZY,
      cascade = {CascadeType.PERSIST, CascadeType.MERGE})
  private SaleOrderLine customerSaleOrderLine;

  @Widget(title = "Supplier Order")
  @ManyToOne(
      fetch = FetchType.LAZY,
      cascade = {CascadeType.PERSIST, CascadeType.MERGE})
  private PurchaseOrder supplierPurchaseOrder;

  @Widget(title = "Supplier Order line")
  @ManyToOne(
      fetch = FetchType.LAZY,
      cascade = {CascadeType.PERSIST, CascadeType.MERGE})
  private PurchaseOrderLine supplierPurchaseOrderLine;

  @Widget(title = "Stock move")
  @ManyToOne(
      fetch = FetchType.LAZY,
      cascade = {CascadeType.PERSIST, CascadeType.MERGE})
  private StockMove stockMove;

  @Widget(title = "Stock move line")
  @ManyToOne(
      fetch = FetchType.LAZY,
      cascade = {CascadeType.PERSIST, CascadeType.MERGE})
  private StockMoveLine stockMoveLine;

  // Free-text column with no foreign key and no index, so it holds whatever reference text the
  // user typed.
  @Widget(title = "Document reference")
  private String documentReference;

  @Widget(title = "Manufacturing Order")
  @ManyToOne(
      fetch = FetchType.LAZY,
      cascade = {CascadeType.PERSIST, CascadeType.MERGE})
  private ManufOrder manufOrder;

  @Widget(title = "Operation line")
  @ManyToOne(
      fetch = FetchType.LAZY,
      cascade = {CascadeType.PERSIST, CascadeType.MERGE})
  private OperationOrder operationOrder;

  @Widget(title = "Manuf Order product to consume")
  @ManyToOne(
      fetch = FetchType.LAZY,
      cascade = {CascadeType.PERSIST, CascadeType.MERGE})
  private ProdProduct toConsumeProdProduct;

  // The declared type here is StockMoveLine, the same type as stockMoveLine, but it is mapped to
  // its own column, consumed_prod_product. The two links are independent and can point to
  // different lines.
  @Widget(title = "Manuf Order consummed product")
  @ManyToOne(
      fetch = FetchType.LAZY,
      cascade = {CascadeType.PERSIST, CascadeType.MERGE})
  private StockMoveLine consumedProdProduct;

  @Widget(title = "Product")
  @ManyToOne(
      fetch = FetchType.LAZY,
      cascade = {CascadeType.PERSIST, CascadeType.MERGE})
  private Product product;

  // New instances start at zero. A later setQuantity(null) still stores null, but getQuantity
  // reports it as zero.
  @Widget(title = "Quantity")
  private BigDecimal quantity = BigDecimal.ZERO;

  @Widget(title = "Non-Conforming quantity")
  private BigDecimal nonConformingQuantity = BigDecimal.ZERO;

  @Widget(title = "Quality Control")
  @ManyToOne(
      fetch = FetchType.LAZY,
      cascade = {CascadeType.PERSIST, CascadeType.MERGE})
  private QualityControl qualityControl;

  @Widget(title = "Project")
  @ManyToOne(
      fetch = FetchType.LAZY,
      cascade = {CascadeType.PERSIST, CascadeType.MERGE})
  private Project project;

  // There is no mappedBy or join column here, so under standard JPA mapping rules these links are
  // kept in a join table rather than in a column on QualityImprovement. The list stays null until
  // it is set or the first item is added.
  @Widget(title = "Source QI")
  @OneToMany(
      fetch = FetchType.LAZY,
      cascade = {CascadeType.PERSIST, CascadeType.MERGE})
  private List<QualityImprovement> sourceQIList;

  @Widget(title = "Written by")
  @ManyToOne(
      fetch = FetchType.LAZY,
      cascade = {CascadeType.PERSIST, CascadeType.MERGE})
  private User writtenBy;

  // Nothing in this class fills this timestamp; it keeps whatever value a caller passes to
  // setWrittenOn.
  @Widget(title = "Written on")
  private LocalDateTime writtenOn;

  @Widget(title = "Control entry")
  @ManyToOne(
      fetch = FetchType.LAZY,
      cascade = {CascadeType.PERSIST, CascadeType.MERGE})
  private ControlEntry controlEntry;

  // A string column converted through the Hibernate type registered as json. It is marked for lazy
  // fetching, so loading the entity does not necessarily read this column.
  @Widget(title = "Attributes")
  @Basic(fetch = FetchType.LAZY)
  @Type(type = "json")
  private String attrs;

  /** @return the id */
  @Override
  public Long getId() {
    return id;
  }

  /** @param id the id to set */
  @Override
  public void setId(Long id) {
    this.id = id;
  }

  /** @return the qi */
  public QualityImprovement getQi() {
    return qi;
  }

  /** @param qi the qi to set */
  public void setQi(QualityImprovement qi) {
    // Cut the back-reference from the currently linked QI first, so the previous QI no longer
    // points at this identification when the change is flushed.
    if (this.getQi() != null) {
      this.getQi().setQiIdentification(null);
    }
    // Point the new QI at this entity, because the inverse side's join column is written from
    // qi.qiIdentification. For example, if A is linked to Q1, then setQi(Q2) leaves
    // Q1.qiIdentification null, sets Q2.qiIdentification to A, and sets A.qi to Q2. Calling
    // setQi(null) only unlinks Q1, and validation of the @NotNull field then fails on save.
    if (qi != null) {
      qi.setQiIdentification(this);
    }
    this.qi = qi;
  }

  /** @return the customerPartner */
  public Partner getCustomerPartner() {
    return customerPartner;
  }

  /** @param customerPartner the customerPartner to set */
  public void setCustomerPartner(Partner customerPartner) {
    this.customerPartner = customerPartner;
  }

  /** @return the supplierPartner */
  public Partner getSupplierPartner() {
    return supplierPartner;
  }

  /** @param supplierPartner the supplierPartner to set */
  public void setSupplierPartner(Partner supplierPartner) {
    this.supplierPartner = supplierPartner;
  }

  /** @return the detectedByInternal */
  public Partner getDetectedByInternal() {
    return detectedByInternal;
  }

  /** @param detectedByInternal the detectedByInternal to set */
  public void setDetectedByInternal(Partner detectedByInternal) {
    this.detectedByInternal = detectedByInternal;
  }

  /** @return the contact */
  public Partner getContact() {
    return contact;
  }

  /** @param contact the contact to set */
  public void setContact(Partner contact) {
    this.contact = contact;
  }

  /** @return the customerSaleOrder */
  public SaleOrder getCustomerSaleOrder() {
    return customerSaleOrder;
  }

  /** @param customerSaleOrder the customerSaleOrder to set */
  public void setCustomerSaleOrder(SaleOrder customerSaleOrder) {
    this.customerSaleOrder = customerSaleOrder;
  }

  /** @return the customerSaleOrderLine */
  public SaleOrderLine getCustomerSaleOrderLine() {
    return customerSaleOrderLine;
  }

  /** @param customerSaleOrderLine the customerSaleOrderLine to set */
  public void setCustomerSaleOrderLine(SaleOrderLine customerSaleOrderLine) {
    this.customerSaleOrderLine = customerSaleOrderLine;
  }

  /** @return the supplierPurchaseOrder */
  public PurchaseOrder getSupplierPurchaseOrder() {
    return supplierPurchaseOrder;
  }

  /** @param supplierPurchaseOrder the supplierPurchaseOrder to set */
  public void setSupplierPurchaseOrder(PurchaseOrder supplierPurchaseOrder) {
    this.supplierPurchaseOrder = supplierPurchaseOrder;
  }

  /** @return the supplierPurchaseOrderLine */
  public PurchaseOrderLine getSupplierPurchaseOrderLine() {
    return supplierPurchaseOrderLine;
  }

  /** @param supplierPurchaseOrderLine the supplierPurchaseOrderLine to set */
  public void setSupplierPurchaseOrderLine(PurchaseOrderLine supplierPurchaseOrderLine) {
    this.supplierPurchaseOrderLine = supplierPurchaseOrderLine;
  }

  /** @return the stockMove */
  public StockMove getStockMove() {
    return stockMove;
  }

  /** @param stockMove the stockMove to set */
  public void setStockMove(StockMove stockMove) {
    this.stockMove = stockMove;
  }

  /** @return the stockMoveLine */
  public StockMoveLine getStockMoveLine() {
    return stockMoveLine;
  }

  /** @param stockMoveLine the stockMoveLine to set */
  public void setStockMoveLine(StockMoveLine stockMoveLine) {
    this.stockMoveLine = stockMoveLine;
  }

  /** @return the documentReference */
  public String getDocumentReference() {
    return documentReference;
  }

  /** @param documentReference the documentReference to set */
  public void setDocumentReference(String documentReference) {
    this.documentReference = documentReference;
  }

  /** @return the manufOrder */
  public ManufOrder getManufOrder() {
    return manufOrder;
  }

  /** @param manufOrder the manufOrder to set */
  public void setManufOrder(ManufOrder manufOrder) {
    this.manufOrder = manufOrder;
  }

  /** @return the operationOrder */
  public OperationOrder getOperationOrder() {
    return operationOrder;
  }

  /** @param operationOrder the operationOrder to set */
  public void setOperationOrder(OperationOrder operationOrder) {
    this.operationOrder = operationOrder;
  }

  /** @return the toConsumeProdProduct */
  public ProdProduct getToConsumeProdProduct() {
    return toConsumeProdProduct;
  }

  /** @param toConsumeProdProduct the toConsumeProdProduct to set */
  public void setToConsumeProdProduct(ProdProduct toConsumeProdProduct) {
    this.toConsumeProdProduct = toConsumeProdProduct;
  }

  /** @return the consumedProdProduct */
  public StockMoveLine getConsumedProdProduct() {
    return consumedProdProduct;
  }

  /** @param consumedProdProduct the consumedProdProduct to set */
  public void setConsumedProdProduct(StockMoveLine consumedProdProduct) {
    this.consumedProdProduct = consumedProdProduct;
  }

  /** @return the product */
  public Product getProduct() {
    return product;
  }

  /** @param product the product to set */
  public void setProduct(Product product) {
    this.product = product;
  }

  /** @return the quantity */
  public BigDecimal getQuantity() {
    // Null-safe read: a field set to null returns BigDecimal.ZERO, so callers can do arithmetic
    // without a null check.
    return quantity == null ? BigDecimal.ZERO : quantity;
  }

  /** @param quantity the quantity to set */
  public void setQuantity(BigDecimal quantity) {
    this.quantity = quantity;
  }

  /** @return the nonConformingQuantity */
  public BigDecimal getNonConformingQuantity() {
    // Returns zero instead of null, the same as getQuantity, so comparisons between the two
    // quantities never meet a null.
    return nonConformingQuantity == null ? BigDecimal.ZERO : nonConformingQuantity;
  }

  /** @param nonConformingQuantity the nonConformingQuantity to set */
  public void setNonConformingQuantity(BigDecimal nonConformingQuantity) {
    this.nonConformingQuantity = nonConformingQuantity;
  }

  /** @return the qualityControl */
  public QualityControl getQualityControl() {
    return qualityControl;
  }

  /** @param qualityControl the qualityControl to set */
  public void setQualityControl(QualityControl qualityControl) {
    this.qualityControl = qualityControl;
  }

  /** @return the project */
  public Project getProject() {
    return project;
  }

  /** @param project the project to set */
  public void setProject(Project project) {
    this.project = project;
  }

  /** @return the sourceQIList */
  public List<QualityImprovement> getSourceQIList() {
    return sourceQIList;
  }

  /** @param sourceQIList the sourceQIList to set */
  public void setSourceQIList(List<QualityImprovement> sourceQIList) {
    this.sourceQIList = sourceQIList;
  }

  /** @param item the sourceQIList item to add */
  public void addSourceQIListItem(QualityImprovement item) {
    // The list is created on first use, so adding to a fresh entity works even though sourceQIList
    // starts as null.
    if (getSourceQIList() == null) {
      setSourceQIList(new ArrayList<>());
    }
    getSourceQIList().add(item);
  }

  /** @param item the sourceQIList item to remove */
  public void removeSourceQIListItem(QualityImprovement item) {
    // On a null list, removal does nothing. Otherwise List.remove drops only the first element
    // equal to item and leaves later duplicates in place.
    if (getSourceQIList() == null) {
      return;
    }
    getSourceQIList().remove(item);
  }

  /** Delete all qualityImprovement items from sourceQIList. */
  public void clearSourceQIList() {
    // Empties the existing list in place instead of replacing it with a new one. A null list stays
    // null.
    if (getSourceQIList() != null) {
      getSourceQIList().clear();
    }
  }

  /** @return the writtenBy */
  public User getWrittenBy() {
    return writtenBy;
  }

  /** @param writtenBy the writtenBy to set */
  public void setWrittenBy(User writtenBy) {
    this.writtenBy = writtenBy;
  }

  /** @return the writtenOn */
  public LocalDateTime getWrittenOn() {
    return writtenOn;
  }

  /** @param writtenOn the writtenOn to set */
  public void setWrittenOn(LocalDateTime writtenOn) {
    this.writtenOn = writtenOn;
  }

  /** @return the controlEntry */
  public ControlEntry getControlEntry() {
    return controlEntry;
  }

  /** @param controlEntry the controlEntry to set */
  public void setControlEntry(ControlEntry controlEntry) {
    this.controlEntry = controlEntry;
  }

  /** @return the attrs */
  public String getAttrs() {
    return attrs;
  }

  /** @param attrs the attrs to set */
  public void setAttrs(String attrs) {
    this.attrs = attrs;
  }

  // Equality is decided by database id alone, so two separately loaded copies of the same row are
  // equal.
  @Override
  public boolean equals(Object obj) {
    if (obj == null) {
      return false;
    }
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof QIIdentification)) {
      return false;
    }
    QIIdentification other = (QIIdentification) obj;
    // Two unsaved entities (both ids null) are never equal unless they are the same instance,
    // which was already accepted above. This keeps distinct new records from merging in sets. If
    // only one id is null, Objects.equals returns false.
    if (this.getId() == null && other.getId() == null) {
      return false;
    }
    return Objects.equals(this.getId(), other.getId());
  }

  // The hash is fixed so that it does not change when persist assigns an id. An entity put into a
  // HashSet before saving can still be found afterwards, at the cost of every instance sharing one
  // hash bucket.
  @Override
  public int hashCode() {
    return 31;
  }

  @Override
  public String toString() {
    // Only id, the plain columns and the quantities are printed, so toString never touches a lazy
    // association and never triggers a load. omitNullValues hides a null id, reference or
    // timestamp. The quantities always appear because their getters turn null into zero.
    return MoreObjects.toStringHelper(this)
        .add("id", getId())
        .add("documentReference", getDocumentReference())
        .add("quantity", getQuantity())
        .add("nonConformingQuantity", getNonConformingQuantity())
        .add("writtenOn", getWrittenOn())
        .omitNullValues()
        .toString();
  }
}
