/*
 * Defines the JPA entity stored in the STOCK_TRACKING_NUMBER table. Each row is keyed by a product
 * and a sequence string, and carries warranty and perishable flags with their dates, physical
 * measures, and optional links to the purchase, sale, manufacturing, inventory or stock move line
 * it came from. Several getters turn a stored null into a default (FALSE, 0 or ZERO), so callers
 * always get a value from them. The parent set and the characteristic list stay null until first
 * set or added to; the add helpers create them. Equality depends only on the database id, and the
 * hash code is a constant.
 */
package com.drarotix.apps.stock.db;

import com.drarotix.apps.base.db.BarcodeTypeConfig;
import com.drarotix.apps.base.db.Partner;
import com.drarotix.apps.base.db.Product;
import com.drarotix.apps.production.db.ManufOrder;
import com.drarotix.apps.purchase.db.PurchaseOrderLine;
import com.drarotix.apps.quality.db.TrackingNumberCharacteristic;
import com.drarotix.apps.sale.db.SaleOrderLine;
import com.drarotix.auth.db.AuditableModel;
import com.drarotix.db.annotations.NameColumn;
import com.drarotix.db.annotations.Track;
import com.drarotix.db.annotations.TrackEvent;
import com.drarotix.db.annotations.TrackField;
import com.drarotix.db.annotations.Widget;
import com.drarotix.meta.db.MetaFile;
import com.google.common.base.MoreObjects;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import javax.persistence.Basic;
import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Index;
import javax.persistence.Lob;
import javax.persistence.ManyToMany;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;
import javax.persistence.UniqueConstraint;
import javax.validation.constraints.DecimalMin;
import javax.validation.constraints.Digits;
import javax.validation.constraints.NotNull;

import org.hibernate.annotations.Type;

@Entity
@Table(
    name = "STOCK_TRACKING_NUMBER",
    indexes = {
      @Index(columnList = "product"),
      @Index(columnList = "trackingNumberSeq"),
      @Index(columnList = "supplier"),
      @Index(columnList = "bar_code"),
      @Index(columnList = "barcode_type_config"),
      @Index(columnList = "origin_stock_move_line"),
      @Index(columnList = "origin_inventory_line"),
      @Index(columnList = "origin_purchase_order_line"),
      @Index(columnList = "origin_sale_order_line"),
      @Index(columnList = "origin_manuf_order")
    },
    uniqueConstraints = @UniqueConstraint(columnNames = {"product", "trackingNumberSeq"}))
@Track(
    on = TrackEvent.UPDATE,
    fields = {
      @TrackField(name = "dimension0"),
      @TrackField(name = "dimension1"),
      @TrackField(name = "dimension2"),
      @TrackField(name = "dimension3")
    })
public class TrackingNumber extends AuditableModel {

  // With allocationSize 1, each insert takes exactly one value from the database sequence rather
  // than reserving a block in memory.
  @Id
  @GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "STOCK_TRACKING_NUMBER_SEQ")
  @SequenceGenerator(
      name = "STOCK_TRACKING_NUMBER_SEQ",
      sequenceName = "STOCK_TRACKING_NUMBER_SEQ",
      allocationSize = 1)
  private Long id;

  // PERSIST and MERGE cascade, so saving this entity with a new, unsaved Product persists that
  // product too. Because REMOVE does not cascade, deleting a tracking number leaves the product in
  // place. The other many-to-one links below follow the same rule.
  @Widget(title = "Product")
  @ManyToOne(fetch = FetchType.LAZY, cascade = {CascadeType.PERSIST, CascadeType.MERGE})
  private Product product;

  // Starts at FALSE on new instances, but a row loaded with a null column yields null here;
  // getHasWarranty maps that null back to FALSE.
  @Widget(title = "Warranty")
  private Boolean hasWarranty = Boolean.FALSE;

  // The widget is read-only, so this date is set by code, not typed in the form.
  @Widget(title = "Warranty expiration date", readonly = true)
  private LocalDate warrantyExpirationDate;

  @Widget(title = "Perishable")
  private Boolean isPerishable = Boolean.FALSE;

  @Widget(title = "Perishable expiration date", readonly = true)
  private LocalDate perishableExpirationDate;

  // Defaults to FALSE like the other flags, and its getter maps null to FALSE too.
  @Widget(title = "Check expiration date at stock move realization")
  private Boolean checkExpirationDateAtStockMoveRealization = Boolean.FALSE;

  // Required, and part of the product-plus-sequence unique key, so a second row with the same
  // product and value is rejected by the database.
  @Widget(title = "Tracking Nbr.")
  @NameColumn
  @NotNull
  private String trackingNumberSeq;

  @Widget(title = "Origin")
  private String origin;

  @Widget(title = "Supplier")
  @ManyToOne(fetch = FetchType.LAZY, cascade = {CascadeType.PERSIST, CascadeType.MERGE})
  private Partner supplier;

  // Stored as a text large object and loaded lazily, so reading the entity does not fetch the note
  // until it is accessed.
  @Widget(title = "Note")
  @Lob
  @Basic(fetch = FetchType.LAZY)
  @Type(type = "text")
  private String note;

  @Widget(title = "Barcode")
  @ManyToOne(fetch = FetchType.LAZY, cascade = {CascadeType.PERSIST, CascadeType.MERGE})
  private MetaFile barCode;

  @Widget(title = "Serial Nbr")
  private String serialNumber;

  @Widget(title = "Barcode Type")
  @ManyToOne(fetch = FetchType.LAZY, cascade = {CascadeType.PERSIST, CascadeType.MERGE})
  private BarcodeTypeConfig barcodeTypeConfig;

  // Starts at 0. The numbers each value maps to come from the named selection, not from this
  // class.
  @Widget(
      title = "Move origin type",
      help =
          "This field can have one of the following values (Purchase, Manufacturing, Inventory, Sale, Manual). The value is fixed when the tracking number is created.",
      selection = "stock.tracking.number.origin.move.type.select")
  private Integer originMoveTypeSelect = 0;

  @Widget(title = "Origin stock move line")
  @ManyToOne(fetch = FetchType.LAZY, cascade = {CascadeType.PERSIST, CascadeType.MERGE})
  private StockMoveLine originStockMoveLine;

  @Widget(title = "Origin inventory line")
  @ManyToOne(fetch = FetchType.LAZY, cascade = {CascadeType.PERSIST, CascadeType.MERGE})
  private InventoryLine originInventoryLine;

  // Validation allows values of zero or more with up to 17 integer and 3 fraction digits: 12.345
  // passes and 12.3456 fails. The column may hold null, and the getter returns that null
  // unchanged.
  @Widget(title = "Dimension 0")
  @DecimalMin("0")
  @Digits(integer = 17, fraction = 3)
  @Column(nullable = true)
  private BigDecimal dimension0 = BigDecimal.ZERO;

  @Widget(title = "Dimension 1")
  @DecimalMin("0")
  @Digits(integer = 17, fraction = 3)
  @Column(nullable = true)
  private BigDecimal dimension1 = BigDecimal.ZERO;

  @Widget(title = "Dimension 2")
  @DecimalMin("0")
  @Digits(integer = 17, fraction = 3)
  @Column(nullable = true)
  private BigDecimal dimension2 = BigDecimal.ZERO;

  @Widget(title = "Dimension 3")
  @DecimalMin("0")
  @Digits(integer = 17, fraction = 3)
  @Column(nullable = true)
  private BigDecimal dimension3 = BigDecimal.ZERO;

  // Allows up to 10 digits on each side of the point, unlike the 17/3 limits on the dimensions.
  @Widget(title = "Mass in kg")
  @DecimalMin("0")
  @Digits(integer = 10, fraction = 10)
  @Column(nullable = true)
  private BigDecimal mass = BigDecimal.ZERO;

  // Unlike the other measures, this field has no initial value, so a new instance reports null
  // volume until one is set.
  @Widget(title = "Volume in m³")
  @DecimalMin("0")
  @Digits(integer = 10, fraction = 10)
  @Column(nullable = true)
  private BigDecimal volume;

  @Widget(title = "Unit weight in kg")
  @DecimalMin("0")
  @Digits(integer = 10, fraction = 10)
  @Column(nullable = true)
  private BigDecimal unitMass = BigDecimal.ZERO;

  @Widget(title = "Metric weight in kg/m")
  @DecimalMin("0")
  @Digits(integer = 10, fraction = 10)
  @Column(nullable = true)
  private BigDecimal metricMass = BigDecimal.ZERO;

  // Has no explicit nullable column setting, and getNbrOfPieces returns ZERO when the field is
  // null.
  @Widget(title = "Number of pieces")
  @DecimalMin("0")
  @Digits(integer = 17, fraction = 3)
  private BigDecimal nbrOfPieces = BigDecimal.ZERO;

  // A self-referencing many-to-many, so a tracking number can list other tracking numbers as
  // parents. The set holds null until it is set or the first parent is added.
  @Widget(title = "Tracking number's parents")
  @ManyToMany(fetch = FetchType.LAZY, cascade = {CascadeType.PERSIST, CascadeType.MERGE})
  private Set<TrackingNumber> parentTrackingNumberSet;

  @Widget(title = "Origin purchase order line")
  @ManyToOne(fetch = FetchType.LAZY, cascade = {CascadeType.PERSIST, CascadeType.MERGE})
  private PurchaseOrderLine originPurchaseOrderLine;

  @Widget(title = "Origin sale order line")
  @ManyToOne(fetch = FetchType.LAZY, cascade = {CascadeType.PERSIST, CascadeType.MERGE})
  private SaleOrderLine originSaleOrderLine;

  @Widget(title = "Origin manuf order")
  @ManyToOne(fetch = FetchType.LAZY, cascade = {CascadeType.PERSIST, CascadeType.MERGE})
  private ManufOrder originManufOrder;

  // Starts at 0, and getConformitySelect also returns 0 for a stored null.
  @Widget(title = "Conformity", selection = "quality.tracking.number.conformity.select")
  private Integer conformitySelect = 0;

  // The characteristic's trackingNumber field owns this relation. Cascade ALL with orphanRemoval
  // means that a characteristic removed from this list is deleted at flush, not just unlinked.
  @Widget(title = "Characteristics")
  @OneToMany(fetch = FetchType.LAZY, mappedBy = "trackingNumber", cascade = CascadeType.ALL, orphanRemoval = true)
  private List<TrackingNumberCharacteristic> trackingNumberCharacteristicList;

  // Holds a JSON document as a string and is loaded lazily.
  @Widget(title = "Attributes")
  @Basic(fetch = FetchType.LAZY)
  @Type(type = "json")
  private String attrs;

  // JPA needs a public no-argument constructor to build instances when loading rows.
  public TrackingNumber() {}

  @Override
  public Long getId() {
    return id;
  }

  @Override
  public void setId(Long id) {
    this.id = id;
  }

  public Product getProduct() {
    return product;
  }

  public void setProduct(Product product) {
    this.product = product;
  }

  public Boolean getHasWarranty() {
    // Mapping null to FALSE lets callers unbox the result without a null check.
    return hasWarranty == null ? Boolean.FALSE : hasWarranty;
  }

  public void setHasWarranty(Boolean hasWarranty) {
    this.hasWarranty = hasWarranty;
  }

  public LocalDate getWarrantyExpirationDate() {
    return warrantyExpirationDate;
  }

  public void setWarrantyExpirationDate(LocalDate warrantyExpirationDate) {
    this.warrantyExpirationDate = warrantyExpirationDate;
  }

  public Boolean getIsPerishable() {
    return isPerishable == null ? Boolean.FALSE : isPerishable;
  }

  public void setIsPerishable(Boolean isPerishable) {
    this.isPerishable = isPerishable;
  }

  public LocalDate getPerishableExpirationDate() {
    return perishableExpirationDate;
  }

  public void setPerishableExpirationDate(LocalDate perishableExpirationDate) {
    this.perishableExpirationDate = perishableExpirationDate;
  }

  public Boolean getCheckExpirationDateAtStockMoveRealization() {
    return checkExpirationDateAtStockMoveRealization == null
        ? Boolean.FALSE
        : checkExpirationDateAtStockMoveRealization;
  }

  public void setCheckExpirationDateAtStockMoveRealization(
      Boolean checkExpirationDateAtStockMoveRealization) {
    this.checkExpirationDateAtStockMoveRealization = checkExpirationDateAtStockMoveRealization;
  }

  public String getTrackingNumberSeq() {
    return trackingNumberSeq;
  }

  public void setTrackingNumberSeq(String trackingNumberSeq) {
    this.trackingNumberSeq = trackingNumberSeq;
  }

  public String getOrigin() {
    return origin;
  }

  public void setOrigin(String origin) {
    this.origin = origin;
  }

  public Partner getSupplier() {
    return supplier;
  }

  public void setSupplier(Partner supplier) {
    this.supplier = supplier;
  }

  public String getNote() {
    return note;
  }

  public void setNote(String note) {
    this.note = note;
  }

  public MetaFile getBarCode() {
    return barCode;
  }

  public void setBarCode(MetaFile barCode) {
    this.barCode = barCode;
  }

  public String getSerialNumber() {
    return serialNumber;
  }

  public void setSerialNumber(String serialNumber) {
    this.serialNumber = serialNumber;
  }

  public BarcodeTypeConfig getBarcodeTypeConfig() {
    return barcodeTypeConfig;
  }

  public void setBarcodeTypeConfig(BarcodeTypeConfig barcodeTypeConfig) {
    this.barcodeTypeConfig = barcodeTypeConfig;
  }

  public Integer getOriginMoveTypeSelect() {
    // A stored null reads as 0, the same value new instances start with.
    return originMoveTypeSelect == null ? 0 : originMoveTypeSelect;
  }

  public void setOriginMoveTypeSelect(Integer originMoveTypeSelect) {
    this.originMoveTypeSelect = originMoveTypeSelect;
  }

  public StockMoveLine getOriginStockMoveLine() {
    return originStockMoveLine;
  }

  public void setOriginStockMoveLine(StockMoveLine originStockMoveLine) {
    this.originStockMoveLine = originStockMoveLine;
  }

  public InventoryLine getOriginInventoryLine() {
    return originInventoryLine;
  }

  public void setOriginInventoryLine(InventoryLine originInventoryLine) {
    this.originInventoryLine = originInventoryLine;
  }

  public BigDecimal getDimension0() {
    return dimension0;
  }

  public void setDimension0(BigDecimal dimension0) {
    this.dimension0 = dimension0;
  }

  public BigDecimal getDimension1() {
    return dimension1;
  }

  public void setDimension1(BigDecimal dimension1) {
    this.dimension1 = dimension1;
  }

  public BigDecimal getDimension2() {
    return dimension2;
  }

  public void setDimension2(BigDecimal dimension2) {
    this.dimension2 = dimension2;
  }

  public BigDecimal getDimension3() {
    return dimension3;
  }

  public void setDimension3(BigDecimal dimension3) {
    this.dimension3 = dimension3;
  }

  public BigDecimal getMass() {
    return mass;
  }

  public void setMass(BigDecimal mass) {
    this.mass = mass;
  }

  public BigDecimal getVolume() {
    return volume;
  }

  public void setVolume(BigDecimal volume) {
    this.volume = volume;
  }

  public BigDecimal getUnitMass() {
    return unitMass;
  }

  public void setUnitMass(BigDecimal unitMass) {
    this.unitMass = unitMass;
  }

  public BigDecimal getMetricMass() {
    return metricMass;
  }

  public void setMetricMass(BigDecimal metricMass) {
    this.metricMass = metricMass;
  }

  public BigDecimal getNbrOfPieces() {
    // Only this measure getter supplies a default: the dimension, mass, volume, unit mass and
    // metric mass getters can return null.
    return nbrOfPieces == null ? BigDecimal.ZERO : nbrOfPieces;
  }

  public void setNbrOfPieces(BigDecimal nbrOfPieces) {
    this.nbrOfPieces = nbrOfPieces;
  }

  public Set<TrackingNumber> getParentTrackingNumberSet() {
    return parentTrackingNumberSet;
  }

  public void setParentTrackingNumberSet(Set<TrackingNumber> parentTrackingNumberSet) {
    this.parentTrackingNumberSet = parentTrackingNumberSet;
  }

  // Creates a HashSet on first use. Since two distinct unsaved instances are never equal, both are
  // kept; the same instance added twice is kept once.
  public void addParentTrackingNumberSetItem(TrackingNumber item) {
    if (getParentTrackingNumberSet() == null) {
      setParentTrackingNumberSet(new HashSet<>());
    }
    getParentTrackingNumberSet().add(item);
  }

  // Does nothing when the set was never created, so calling it on a fresh instance does not throw.
  public void removeParentTrackingNumberSetItem(TrackingNumber item) {
    if (getParentTrackingNumberSet() == null) {
      return;
    }
    getParentTrackingNumberSet().remove(item);
  }

  // Empties the existing set in place instead of replacing it with null.
  public void clearParentTrackingNumberSet() {
    if (getParentTrackingNumberSet() != null) {
      getParentTrackingNumberSet().clear();
    }
  }

  public PurchaseOrderLine getOriginPurchaseOrderLine() {
    return originPurchaseOrderLine;
  }

  public void setOriginPurchaseOrderLine(PurchaseOrderLine originPurchaseOrderLine) {
    this.originPurchaseOrderLine = originPurchaseOrderLine;
  }

  public SaleOrderLine getOriginSaleOrderLine() {
    return originSaleOrderLine;
  }

  public void setOriginSaleOrderLine(SaleOrderLine originSaleOrderLine) {
    this.originSaleOrderLine = originSaleOrderLine;
  }

  public ManufOrder getOriginManufOrder() {
    return originManufOrder;
  }

  public void setOriginManufOrder(ManufOrder originManufOrder) {
    this.originManufOrder = originManufOrder;
  }

  public Integer getConformitySelect() {
    return conformitySelect == null ? 0 : conformitySelect;
  }

  public void setConformitySelect(Integer conformitySelect) {
    this.conformitySelect = conformitySelect;
  }

  public List<TrackingNumberCharacteristic> getTrackingNumberCharacteristicList() {
    return trackingNumberCharacteristicList;
  }

  public void setTrackingNumberCharacteristicList(
      List<TrackingNumberCharacteristic> trackingNumberCharacteristicList) {
    this.trackingNumberCharacteristicList = trackingNumberCharacteristicList;
  }

  // Creating the list on first use and then setting the item's back-reference are both needed,
  // because the relation is mapped by the characteristic's side. Without setTrackingNumber, the
  // characteristic would not be linked to this row when saved.
  public void addTrackingNumberCharacteristicListItem(TrackingNumberCharacteristic item) {
    if (getTrackingNumberCharacteristicList() == null) {
      setTrackingNumberCharacteristicList(new ArrayList<>());
    }
    getTrackingNumberCharacteristicList().add(item);
    item.setTrackingNumber(this);
  }

  // Removes the item from the list but leaves its trackingNumber reference as it is. Orphan
  // removal deletes it at flush.
  public void removeTrackingNumberCharacteristicListItem(TrackingNumberCharacteristic item) {
    if (getTrackingNumberCharacteristicList() == null) {
      return;
    }
    getTrackingNumberCharacteristicList().remove(item);
  }

  // Empties the list in place. Through orphan removal, each cleared characteristic is deleted at
  // flush.
  public void clearTrackingNumberCharacteristicList() {
    if (getTrackingNumberCharacteristicList() != null) {
      getTrackingNumberCharacteristicList().clear();
    }
  }

  public String getAttrs() {
    return attrs;
  }

  public void setAttrs(String attrs) {
    this.attrs = attrs;
  }

  // Two entities are equal only if they are the same reference or share a non-null id. Instances
  // with ids 7 and 7 are equal; two unsaved instances with null ids are not, and an unsaved one
  // never equals a saved one.
  @Override
  public boolean equals(Object obj) {
    if (obj == null) {
      return false;
    }
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof TrackingNumber)) {
      return false;
    }

    TrackingNumber other = (TrackingNumber) obj;

    // Without this check, Objects.equals(null, null) would make every pair of unsaved tracking
    // numbers equal.
    if (this.getId() == null && other.getId() == null) {
      return false;
    }

    return Objects.equals(this.getId(), other.getId());
  }

  // A constant hash does not change when the id is assigned at persist, so an instance put in a
  // HashSet before saving can still be found afterwards. The cost is that all tracking numbers
  // share one bucket.
  @Override
  public int hashCode() {
    return 31;
  }

  // Prints only id and scalar fields, and never calls an association getter, so printing does not
  // load lazy relations. omitNullValues drops entries such as an unset expiration date, while the
  // defaulting getters print false or 0 instead of null.
  @Override
  public String toString() {
    return MoreObjects.toStringHelper(this)
        .add("id", getId())
        .add("hasWarranty", getHasWarranty())
        .add("warrantyExpirationDate", getWarrantyExpirationDate())
        .add("isPerishable", getIsPerishable())
        .add("perishableExpirationDate", getPerishableExpirationDate())
        .add(
            "checkExpirationDateAtStockMoveRealization", getCheckExpirationDateAtStockMoveRealization())
        .add("trackingNumberSeq", getTrackingNumberSeq())
        .add("origin", getOrigin())
        .add("serialNumber", getSerialNumber())
        .add("originMoveTypeSelect", getOriginMoveTypeSelect())
        .add("dimension0", getDimension0())
        .omitNullValues()
        .toString();
  }
}
