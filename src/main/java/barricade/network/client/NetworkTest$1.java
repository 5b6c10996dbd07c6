package barricade.network.client;

class NetworkTest$1 {
}
