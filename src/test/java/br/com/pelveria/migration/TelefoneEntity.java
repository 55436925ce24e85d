/*
 * JPA test entity holding a phone number owned many-to-one by a client.
 */
package br.com.pelveria.migration;

import javax.persistence.Entity;
import javax.persistence.ManyToOne;

@Entity
public class TelefoneEntity extends TesteEntity {

    String numero;
    @ManyToOne
    ClienteEntity cliente;
}
