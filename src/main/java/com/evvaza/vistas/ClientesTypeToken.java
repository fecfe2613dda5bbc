package com.evvaza.vistas;

import com.google.gson.reflect.TypeToken;
import com.evvaza.modelo.Clientes;

// Gson type token for reading Clientes inside the policy edit dialog.
class ClientesTypeToken extends TypeToken<Clientes> {
    /**
     * The dialog argument is not used; the empty subclass keeps the Clientes type for Gson.
     */
    ClientesTypeToken(PolizasView.EditDialog editDialog) {
        super();
    }
}
