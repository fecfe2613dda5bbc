package com.evvaza.vistas;

import com.google.gson.reflect.TypeToken;
import com.evvaza.utilitarios.PolizasBase;

// Gson type token for reading PolizasBase inside the policy edit dialog.
class PolizasBaseTypeToken extends TypeToken<PolizasBase> {

    /**
     * The dialog argument is ignored; the subclass only records PolizasBase as the generic type.
     */
    PolizasBaseTypeToken(PolizasView.EditDialog editDialog) {
        super();
    }
}
