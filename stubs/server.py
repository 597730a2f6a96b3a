#!/usr/bin/env python3
"""Stand-in for the shop's server, which can't be had here. The app reaches it through its
server_url setting, on 127.0.0.1 (port 8765, or the first argument).

GET  /products/<id>    the product's properties, from products.json beside this file; 404 when unknown
POST /cart             keeps the JSON item in its uguid's cart: {"success": true}, or {"success": false}
                       (400) without a uguid or for an unknown product
GET  /cart?uguid=<g>   {"items": [...]}: that user's cart, the items as they were saved
GET  /images/<name>    the users' image files, from images/ beside this file
Carts live in memory while it runs."""
import json
import os
import sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlparse

HERE = os.path.dirname(os.path.abspath(__file__))
with open(os.path.join(HERE, "products.json")) as f:
    PRODUCTS = json.load(f)
carts = {}


class Handler(BaseHTTPRequestHandler):
    def answer(self, code, body, kind="application/json"):
        data = body if isinstance(body, bytes) else json.dumps(body).encode()
        self.send_response(code)
        self.send_header("Content-Type", kind)
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def do_GET(self):
        url = urlparse(self.path)
        folder, _, name = url.path.strip("/").partition("/")
        if folder == "products" and name in PRODUCTS:
            return self.answer(200, PRODUCTS[name])
        if url.path == "/cart":
            return self.answer(200, {"items": carts.get(parse_qs(url.query).get("uguid", [""])[0], [])})
        image = os.path.join(HERE, "images", os.path.basename(name))
        if folder == "images" and os.path.isfile(image):
            with open(image, "rb") as f:
                return self.answer(200, f.read(), "image/png")
        self.answer(404, {"error": "not found: " + url.path})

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
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 8765
    server = ThreadingHTTPServer(("127.0.0.1", port), Handler)
    print("shop server stand-in on 127.0.0.1:%d" % port, flush=True)
    server.serve_forever()
