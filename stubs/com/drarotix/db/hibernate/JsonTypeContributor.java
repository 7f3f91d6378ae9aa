// Stand-in for the ERP platform that the modules run on: just what the entities use.
// Maps the entities' @Type(type = "json") attributes to a text column.
package com.drarotix.db.hibernate;

import org.hibernate.boot.model.TypeContributions;
import org.hibernate.boot.model.TypeContributor;
import org.hibernate.service.ServiceRegistry;
import org.hibernate.type.TextType;

public class JsonTypeContributor implements TypeContributor {

  @Override
  public void contribute(TypeContributions typeContributions, ServiceRegistry serviceRegistry) {
    typeContributions.contributeType(TextType.INSTANCE, "json");
  }
}
