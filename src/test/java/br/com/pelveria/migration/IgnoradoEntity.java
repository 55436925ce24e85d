/*
 * Test entity marked @PelveRiaIgnoreMigrate, so the migration screens must leave it out.
 */
package br.com.pelveria.migration;

import br.com.pelveria.annotation.PelveRiaIgnoreMigrate;

import javax.persistence.Entity;

@Entity
@PelveRiaIgnoreMigrate
public class IgnoradoEntity extends TesteEntity {
}
