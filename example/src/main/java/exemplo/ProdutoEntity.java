/*
 * Example product row in which codigo and nome, taken together, must not repeat across rows.
 */
package exemplo;

import br.com.pelveria.annotation.PelveRiaValidExclusives;

import javax.persistence.Entity;

@Entity
@PelveRiaValidExclusives(attributes = {"codigo", "nome"})
public class ProdutoEntity extends BaseEntity {

    private String codigo;
    private String nome;

    @Override
    public String toString() {
        return super.toString() + ": " + codigo + " " + nome;
    }
}
