#!/usr/bin/env python3
"""Stand-in for the shop's server, which can't be had here, at 127.0.0.1:8765 (or the port given).
GET /products/<id>: from products.json; POST /cart: keeps the item in its uguid's cart if the product
is known; GET /cart?uguid=<g>: that cart, with each item's pictureCount; GET /images/<name>."""
import json
import os
import sys
from http.server import SimpleHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlparse

HERE = os.path.dirname(os.path.abspath(__file__))
with open(os.path.join(HERE, "products.json")) as f:
    PRODUCTS = json.load(f)
carts = {}


class Handler(SimpleHTTPRequestHandler):
    def __init__(self, *args):
        super().__init__(*args, directory=HERE)

    def answer(self, code, body):
        data = json.dumps(body).encode()
        self.send_response(code)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def do_GET(self):
        url = urlparse(self.path)
        folder, _, name = url.path.strip("/").partition("/")
        if folder == "products" and name in PRODUCTS:
            self.answer(200, PRODUCTS[name])
        elif url.path == "/cart":
            items = carts.get(parse_qs(url.query).get("uguid", [""])[0], [])
            # One picture comes as "picture"; several as "pictures", a JSON array in braces.
            self.answer(200, {"items": [dict(item, pictureCount=1 if "picture" in item else
                                             len(json.loads(item.get("pictures", "{[]}")[1:-1]))) for item in items]})
        elif folder == "images":
            super().do_GET()
        else:
            self.answer(404, {"error": "not found"})

    def do_POST(self):
        try:
            item = json.loads(self.rfile.read(int(self.headers.get("Content-Length", 0))))
        except ValueError:
            item = {}
        if self.path != "/cart" or not item.get("uguid") or str(item.get("productID")) not in PRODUCTS:
            return self.answer(400, {"success": False})
        carts.setdefault(item["uguid"], []).append(item)
        self.answer(200, {"success": True})


if __name__ == "__main__":
    server = ThreadingHTTPServer(("127.0.0.1", int(sys.argv[1]) if len(sys.argv) > 1 else 8765), Handler)
    print("shop server stand-in on 127.0.0.1:%d" % server.server_port, flush=True)
    server.serve_forever()
