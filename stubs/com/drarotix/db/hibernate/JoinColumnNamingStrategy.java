// Stand-in for the ERP platform that the modules run on: just what the entities use.
// The join column of an entity's to-one attribute is named after the attribute in snake_case
// (customerPartner -> customer_partner), as the entities' @Index and @UniqueConstraint expect.
// Hibernate reports a many-to-many's element column as such a column too, so it is renamed the same
// way; plain columns and join table names keep Hibernate's JPA-compliant names.
package com.drarotix.db.hibernate;

import org.hibernate.boot.model.naming.Identifier;
import org.hibernate.boot.model.naming.ImplicitJoinColumnNameSource;
import org.hibernate.boot.model.naming.ImplicitNamingStrategyJpaCompliantImpl;

public class JoinColumnNamingStrategy extends ImplicitNamingStrategyJpaCompliantImpl {

  @Override
  public Identifier determineJoinColumnName(ImplicitJoinColumnNameSource source) {
    if (source.getNature() != ImplicitJoinColumnNameSource.Nature.ENTITY
        || source.getAttributePath() == null) {
      return super.determineJoinColumnName(source);
    }
    String name = source.getAttributePath().getProperty().replaceAll("([a-z0-9])([A-Z])", "$1_$2");
    return toIdentifier(name.toLowerCase(), source.getBuildingContext());
  }
}
